package mobi.quadelia.widget;

/**
 * Receives the avatar picked in FaceIconDialog: its url, its id and the gender group (1 male,
 * 2 female) it was picked from.
 */
public interface AvatarSelectCallback {
    void onSelected(String url, int avatarId, int gender);
}
