package lib.common.graphics.resources.support;

/**
 * Loading state of a renderer's resources.
 */
public enum InitState {
    Initialized
}
