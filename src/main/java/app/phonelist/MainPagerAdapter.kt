/*
 * Supplies a five-tab main pager in which each position maps to one fragment held by the adapter
 * and to a tab with a custom icon view and a title. getItem returns the same fragment objects on
 * every call, and wires the activity's listener into the first three only while their listener is
 * still unset. getCount, both when blocks in createTabView and getItem, and the title array must
 * all cover positions 0 to 4; any other position throws.
 */
package app.phonelist

import android.view.LayoutInflater
import android.widget.ImageView
import androidx.fragment.app.Fragment
import app.contract.TabPagerContract
import com.google.android.material.tabs.TabLayout
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.init.PingMeApplication
import com.mirelor.ui.activity.MainActivity
import com.mirelor.ui.fragment.BalanceFragment
import com.mirelor.ui.fragment.DialerFragment
import com.mirelor.ui.fragment.PagerFragment
import com.mirelor.ui.fragment.SmsFragment
import com.mirelor.ui.fragment.MelteRexListFragment
import com.mirelor.utils.ResourceHelper

class MainPagerAdapter(private val activity: BaseActivity, private val mainContract: MainActivity.AccountListener) : TabPagerContract {

    /**
     * Fragments are created once per adapter, so the pager always receives these same instances
     * and any state they hold survives repeated getItem calls.
     */
    private val firstFragment: PagerFragment = PagerFragment()

    private val secondFragment: SmsFragment = SmsFragment()

    private val thirdFragment: DialerFragment = DialerFragment()

    private val fourthFragment: MelteRexListFragment = MelteRexListFragment()

    private val fifthFragment: BalanceFragment = BalanceFragment()


    /**
     * Inflates the tab layout without attaching it, so the TabLayout can take it as the tab's
     * custom view. The icon depends on position; for example, position 2 gets the dialer icon and
     * the third entry of main_tab_titles.
     */
    override fun createTabView(tabLayout: TabLayout, position: Int): TabLayout.Tab {
        val tab0: TabLayout.Tab = tabLayout.newTab()
        val contentView = LayoutInflater.from(activity).inflate(R.layout.ping_me_main_tab_item, tabLayout, false)
        when (position) {
            0 -> {
                contentView.findViewById<ImageView>(R.id.icon)
                        .setImageDrawable(ResourceHelper.getDrawable(R.drawable.ping_me_main_tab_contract_select))
            }
            1 -> {
                contentView.findViewById<ImageView>(R.id.icon)
                        .setImageDrawable(ResourceHelper.getDrawable(R.drawable.ping_me_main_tab_message_select))
            }
            2 -> {
                contentView.findViewById<ImageView>(R.id.icon)
                        .setImageDrawable(ResourceHelper.getDrawable(R.drawable.ping_me_main_tab_dialer_select))
            }
            3 -> {
                contentView.findViewById<ImageView>(R.id.icon)
                        .setImageDrawable(ResourceHelper.getDrawable(R.drawable.ping_me_main_tab_pocket_select))
            }
            4 -> {
                // The last tab's icon comes from the cached handshake's membership flag at the
                // moment the tab is created, so a later membership change does not alter a tab
                // that already exists.
                if (PingMeApplication.getInstance().cacheDaoManager.handShaking.isMembership) {
                    contentView.findViewById<ImageView>(R.id.icon).setImageDrawable(ResourceHelper.getDrawable(R.drawable.ping_me_main_vip_unselect))
                } else {
                    contentView.findViewById<ImageView>(R.id.icon).setImageDrawable(ResourceHelper.getDrawable(R.drawable.ping_me_main_plans_select))
                }
            }
            else -> throw IllegalStateException("\"没有匹配的tab 样式： $position 超出了所选范围\"")
        }
        // Positions outside 0 to 4 throw in the when above before this array index is read.
        tab0.text = activity.resources.getStringArray(R.array.main_tab_titles)[position]
        tab0.customView = contentView
        return tab0
    }

    /**
     * Reads the listener from the dialer fragment held by this adapter; the return type allows
     * null.
     */
    override fun getTabState(): DialerFragment.DialerStateListener? {
        return thirdFragment.callDialerStateListener
    }

    override fun isTabEnabled(position: Int): Boolean {
        return super.isTabEnabled(position)
    }

    override fun getCount(): Int {
        return 5
    }

    override fun getItem(position: Int): Fragment {
        when (position) {
            0 -> {
                // The callback is set only while it is unset, so repeated getItem calls don't
                // assign it again.
                if (firstFragment.isCallbackNull) {
                    firstFragment.setCallback(mainContract)
                }
                return firstFragment
            }
            1 -> {
                // Registering the touch listener inside the same check keeps the activity from
                // adding this fragment more than once.
                if (secondFragment.isListenerNull) {
                    secondFragment.setListener(mainContract)
                    activity.addTouchListener(secondFragment)
                }
                return secondFragment
            }
            2 -> {
                if (thirdFragment.isMainListenerNull) {
                    thirdFragment.setMainListener(mainContract)
                }
                return thirdFragment
            }
            3 -> {
                return fourthFragment
            }
            4 -> {
                return fifthFragment
            }
            else -> throw IllegalStateException("没有匹配的Fragment $position 超出了所选范围")
        }
    }

}
