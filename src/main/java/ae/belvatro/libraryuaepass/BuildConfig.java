package ae.belvatro.libraryuaepass;

public final class BuildConfig {
}
