/*
 * Mutable width and height pair for page, table and cell measurements.
 */
package app.table.layout;

public class Size {
    public float width;
    public float height;

    public Size() {
        this(0, 0);
    }

    public Size(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
