package com.gartavia.utils;

/** The kinds of game data a game submits through IContainer.doChannelSubmitGameData. */
public class JuHeConstants {
    /**
     * Pass one of these as submitType, and containers receive the string as is.
     */
    public static final String JUHE_DATA_CREATE_ROLE = "create_role";
    public static final String JUHE_DATA_ROLE_LEVELUP = "role_levelup";
    public static final String JUHE_DATA_ROLE_LOGIN = "role_login";
}
