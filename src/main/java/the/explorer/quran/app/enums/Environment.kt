/*
 * Associates each environment with a base URL that ends in a slash.
 */
package the.explorer.quran.app.enums

enum class Environment(val baseUrl: String) {
    LOCAL("http://192.168.0.22:3002/"), DEVELOPMENT("https://dev-api.example/"), LIVE("https://api.example/");
}
