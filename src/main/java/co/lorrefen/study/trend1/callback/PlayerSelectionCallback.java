/*
 * A listener for the one-based player choice, where 1 means the web player and 2 means the Exo
 * player.
 */
package co.lorrefen.study.trend1.callback;

/**
 * Receives the player chosen in Util.showSelectPlayerDialog: 1 the web player, 2 the Exo player.
 */
public interface PlayerSelectionCallback {
    void onPlayerSelection(int player);
}
