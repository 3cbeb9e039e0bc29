/*
 * Empty marker interface that declares no methods.
 */
package app.render.debug.errors;

public interface DebugMarker {
}
