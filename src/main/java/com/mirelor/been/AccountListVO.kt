package com.mirelor.been

/** The numbers of the address book that have an account. */
data class AccountListVO(var phoneList: List<String> = ArrayList())
