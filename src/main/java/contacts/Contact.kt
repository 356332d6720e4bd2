package contacts

// The contact model is model.Contact / model.ContactDetail; these names point at it for the files
// that import it from here.
typealias Contact = model.Contact
typealias ContactDetail = model.ContactDetail
