package es.sytenex.playradio.CustomObject;

/**
 * Live radio chosen to play on start, persisted with Storo: a national station or, with territorial
 * set, a regional one.
 */
public class LiveAutoPlayItem {
    private String idAsset;
    private String titulo;
    private String nombre;
    private String imagen;
    private boolean territorial;

    public LiveAutoPlayItem() {
    }

    public void setIdAsset(String idAsset) {
        this.idAsset = idAsset;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public void setTerritorial(boolean territorial) {
        this.territorial = territorial;
    }
}
