package w6

// The contact model is model.Contact; this name points at it for the files that import it from here.
typealias Contact = model.Contact
