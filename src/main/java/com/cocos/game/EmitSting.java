package com.cocos.game;

import com.google.gson.Gson;

/**
 * Builds the script statement that raises an event in the game: data goes as Gson JSON, so a
 * string arrives as a JS string and a Map as an object.
 */
public class EmitSting {
    private static final Gson gson = new Gson();

    public static String ToString(String event, Object data) {
        return "cc.game.emit(" + gson.toJson(event) + ", " + gson.toJson(data) + ")";
    }
}
