// Stand-in: the full-screen ad callback under its other import name (see stubs/fullscreen/).
package app.ads

typealias AdFullScreenCallback = fullscreen.AdFullScreenCallback
