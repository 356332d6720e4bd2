package app.view

/** The dialer's data: the selected country (for numbers typed without a code), suggestions, rates. */
interface CallInfoSource : SmsRepository
