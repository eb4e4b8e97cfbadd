/*
 * Callback contract: receives an activated Token plus an untyped context object.
 */
package unnamed;

public interface ActionHandler {
    void onAction(Token token, Object context);
}
