package hubble.bubble.models;

/**
 * Place.type codes are the ordinals: 0 external, 1 partner, 2 pro (table booking).
 */
public enum PlaceType {
    EXTERNAL,
    PARTNER,
    PRO
}
