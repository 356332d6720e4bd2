/*
 * Holds the bonus state as parsed data plus four transient display fields. The parsed fields have
 * getters only. The display fields have setters and start empty, or null for spannableString,
 * until the app fills them.
 */
package com.mirelor.been;

import android.text.SpannableString;

import java.util.ArrayList;
import java.util.List;

/**
 * Balance and bonus state: the check-in and video bonuses and whether they are allowed now, the
 * invite bonus, the membership, and the ad order for check-in and video. The *Gif texts and
 * spannableString are filled in by the app for display.
 */
public class BonusVO {
    /**
     * Balance and points are text that start at "0". An object built without data still shows a
     * zero amount.
     */
    private String balance = "0";
    /**
     * The bonus amounts are 0 until they are set.
     */
    private float checkinbonus;
    private float videobonus;
    private float tapjoyBonus;
    private String points = "0";
    private Boolean canSetInviter = false;
    /**
     * These Booleans are boxed, and both start at false rather than null.
     */
    private Boolean canInvite = false;
    private String inviteBonus = "";
    private String setInviterTip = "";
    private String bonusHint = "";
    /**
     * Both start false, so check-in and video bonuses count as not allowed unless the data says
     * otherwise.
     */
    private boolean isallowcheckin;
    private boolean isallowvideobonus;
    private String membershipBenefits = "";
    private String membershipExpireDate = "";
    /**
     * The order lists start empty, not null, so callers can iterate them without a null check.
     */
    private List<OrderInfo> checkInOrder = new ArrayList<>();
    private List<OrderInfo> watchVideoOrder = new ArrayList<>();
    /**
     * Transient fields are skipped by Java serialization and by Gson's default settings. After
     * parsing they keep these initial values.
     */
    private transient String checkInBonusGif = "";
    private transient String videoBonusGif = "";
    private transient String inviteBonusGif = "";
    /**
     * Null until setSpannableString is called.
     */
    private transient SpannableString spannableString;

    public String getBalance() { return balance; }
    public float getCheckinbonus() { return checkinbonus; }
    public float getVideobonus() { return videobonus; }
    public float getTapjoyBonus() { return tapjoyBonus; }
    public String getPoints() { return points; }
    public Boolean getCanSetInviter() { return canSetInviter; }
    public Boolean getCanInvite() { return canInvite; }
    public String getInviteBonus() { return inviteBonus; }
    public String getSetInviterTip() { return setInviterTip; }
    public String getBonusHint() { return bonusHint; }
    public boolean getIsallowcheckin() { return isallowcheckin; }
    public boolean getIsallowvideobonus() { return isallowvideobonus; }
    public String getMembershipBenefits() { return membershipBenefits; }
    public String getMembershipExpireDate() { return membershipExpireDate; }
    /**
     * Returns the list held by this object itself, so changes made through it change this BonusVO.
     */
    public List<OrderInfo> getCheckInOrder() { return checkInOrder; }
    public List<OrderInfo> getWatchVideoOrder() { return watchVideoOrder; }
    public String getCheckInBonusGif() { return checkInBonusGif; }
    public void setCheckInBonusGif(String text) { checkInBonusGif = text; }
    public String getVideoBonusGif() { return videoBonusGif; }
    public void setVideoBonusGif(String text) { videoBonusGif = text; }
    public String getInviteBonusGif() { return inviteBonusGif; }
    public void setInviteBonusGif(String text) { inviteBonusGif = text; }
    public SpannableString getSpannableString() { return spannableString; }
    public void setSpannableString(SpannableString text) { spannableString = text; }
}
