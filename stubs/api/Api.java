/** Stand-in for the app's server: one area of endpoints; answers null for a path it does not serve. */
package api;

interface Api {
    Object handle(String path, Req r);
}
