package cyrator.applessonsdrawingdragons.helper;

/**
 * One drawing step of a lesson. Two steps are equal when their ids (the step's position in the
 * lesson) are, so a downloaded step finds the saved one it refreshes.
 */
public class DrawingDragon {
    private int id;
    private String name;
    private String image;
    private String content;

    public DrawingDragon(int id, String name, String image, String content) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DrawingDragon && ((DrawingDragon) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
