package ae.belvatro.libraryuaepass.business.authentication.model

/**
 * The client's configuration. Loading it is a step of every flow, but nothing is read from it.
 */
class UAEPassConfigurationModel
