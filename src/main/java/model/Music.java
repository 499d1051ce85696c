package model;

/**
 * A song handed to OnPlayerEventListener.onChange.
 */
public class Music {
}
