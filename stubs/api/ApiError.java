/** Stand-in for the app's server: an error answer, {"message": ...} with its HTTP status. */
package api;

class ApiError extends RuntimeException {
    final int status;

    ApiError(int status, String message) {
        super(message);
        this.status = status;
    }
}
