package app.remote

/**
 * The envelope of every server answer: retcode 0 means success and result holds the data;
 * any other retcode comes with the server's message in retmsg.
 */
class ApiResponse<T>(var result: T, var retcode: Int, var retmsg: String)
