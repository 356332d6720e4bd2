package com.mirelor.been

/** What a logout hands to the screens; it carries no data. */
class LogoutVO
