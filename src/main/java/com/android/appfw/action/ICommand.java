package com.android.appfw.action;

/**
 * A command a view model hands to its view: the action class that runs it and its default params.
 */
public interface ICommand {

    String getActionClassName();

    Object[] getActionParams();

    void setActionParams(Object... objects);
}
