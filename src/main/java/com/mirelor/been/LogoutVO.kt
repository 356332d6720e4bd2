package com.mirelor.been

/** The result of a logout; it carries nothing. */
class LogoutVO
