/*
 * Holds one user profile as mutable fields: account data (expiry, balance, VIP status, phone,
 * email), then name and postal address, then a status code. It is Serializable with a pinned
 * serialVersionUID. Its hand-written equals, hashCode and toString replace the data-class
 * versions, and each covers all fourteen properties.
 */
package com.mirelor.been

import java.io.Serializable

data class ProfileVO(
    var expireDate: String = "",
    var balance: Float = -.0112f,
    var vipStatus: Int = 0,
    var phone: String = "",
    var email: String = "",

    var firstName: String = "",
    var lastName: String = "",
    var address: String = "",
    var city: String = "",
    var province: String = "",
    var country: String = "",
    var regionCode: String = "",
    var postalCode: String = "",
    var profileStatus: Int = 0
) : Serializable {

    /**
     * Compares the properties in declaration order and returns false at the first mismatch, so two
     * distinct objects with identical values are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProfileVO) return false

        if (expireDate != other.expireDate) return false
        if (balance != other.balance) return false
        if (vipStatus != other.vipStatus) return false
        if (phone != other.phone) return false
        if (email != other.email) return false
        if (firstName != other.firstName) return false
        if (lastName != other.lastName) return false
        if (address != other.address) return false
        if (city != other.city) return false
        if (province != other.province) return false
        if (country != other.country) return false
        if (regionCode != other.regionCode) return false
        if (postalCode != other.postalCode) return false
        if (profileStatus != other.profileStatus) return false

        return true
    }

    /**
     * Folds each property's hash in declaration order with multiplier 31, and adds Int fields
     * directly: a running result r with vipStatus 1 becomes 31 * r + 1.
     */
    override fun hashCode(): Int {
        var result = expireDate.hashCode()
        result = 31 * result + balance.hashCode()
        result = 31 * result + vipStatus
        result = 31 * result + phone.hashCode()
        result = 31 * result + email.hashCode()
        result = 31 * result + firstName.hashCode()
        result = 31 * result + lastName.hashCode()
        result = 31 * result + address.hashCode()
        result = 31 * result + city.hashCode()
        result = 31 * result + province.hashCode()
        result = 31 * result + country.hashCode()
        result = 31 * result + regionCode.hashCode()
        result = 31 * result + postalCode.hashCode()
        result = 31 * result + profileStatus
        return result
    }

    override fun toString(): String {
        return "ProfileVO(expireDate=$expireDate, balance=$balance, vipStatus=$vipStatus, phone=$phone, email=$email, firstName=$firstName, lastName=$lastName, address=$address, city=$city, province=$province, country=$country, regionCode=$regionCode, postalCode=$postalCode, profileStatus=$profileStatus)"
    }

    companion object {

        /**
         * Pinned so Java serialization does not compute a version from the class shape.
         */
        private const val serialVersionUID = 1L
    }
}
