// Stand-in for PRDownloader's download error (library not served): why a download failed (an
// HTTP status or an I/O failure). The app only passes it on to its listeners.
package com.downloader;

public class Error {

    private final String mensaje;

    Error(String mensaje) {
        this.mensaje = mensaje;
    }

    @Override
    public String toString() {
        return "Download error: " + mensaje;
    }
}
