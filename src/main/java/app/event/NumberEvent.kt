package app.event

/**
 * Posted when the account's numbers may have changed (e.g. after a captcha was passed), so that
 * the number screens check again.
 */
class NumberEvent
