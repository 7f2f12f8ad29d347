/*
 * Plain data for one quest step: the point and both texts are fixed once built, while checked is
 * the one mutable field, so marking a step done flips it in place on the same object.
 */
package app.quest;

/**
 * One quest step: its point, the texts shown before and after it is reached, and whether it is
 * done ("checked" in the stored JSON).
 */
public class QuestItem {
    public final double latitude;
    public final double longitude;
    public final String startMessage;
    public final String endMessage;
    public boolean checked;

    public QuestItem(double latitude, double longitude, String startMessage, String endMessage, boolean checked) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.startMessage = startMessage;
        this.endMessage = endMessage;
        this.checked = checked;
    }
}
