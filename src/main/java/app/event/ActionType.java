package app.event;

/**
 * Enumeration of action types that can be performed within the application,
 * reported through {@link app.listener.ActionListener}.
 */
public enum ActionType {
	/**
	 * Values are passed to onAction as the type argument; renaming or reordering may affect
	 * callers.
	 */
	ADD,
	DETAIL,
	DELETE,
	UPDATE,
	VALIDATE,
	DECLINE,
	SELECT,
	ACTIVATE,
	DEACTIVATE,
	PLAY,
	DOWNLOAD,
	GIFT,
	SELECT_ALL,
	SELECT_ONE
}
