/**
 * Empty game lifecycle hooks.
 */
class GameHooks {
	/**
	 * Every hook body is empty, so calling any hook has no effect.
	 */
	void onLoad() {
	}
	void onUnload() {
	}
	void onResume() {
	}
	void onPause() {
	}
	void onGameStart() {
	}
	void onGameEnd() {
	}
	void onScore() {
	}
	void onMenu() {
	}
	void onNameEntry() {
	}	
}
