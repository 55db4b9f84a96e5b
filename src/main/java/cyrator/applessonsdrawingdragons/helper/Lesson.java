package cyrator.applessonsdrawingdragons.helper;

import java.util.ArrayList;

/**
 * One lesson of the grid: its name and picture, the user's favorite flag and its drawing steps.
 * Saved and read back whole with Gson.
 */
public class Lesson {
    private String name;
    private String image;
    private boolean favorite;
    private ArrayList<DrawingDragon> drawingDragons = new ArrayList<>();

    public Lesson(String name, String image) {
        this.name = name;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public ArrayList<DrawingDragon> getDrawingDragons() {
        return drawingDragons;
    }

    public DrawingDragon getDrawingDragons(int index) {
        return drawingDragons.get(index);
    }

    public void setDrawingDragons(ArrayList<DrawingDragon> drawingDragons) {
        this.drawingDragons = drawingDragons;
    }

    public void addDrawingDragons(DrawingDragon drawingDragon) {
        drawingDragons.add(drawingDragon);
    }
}
