package com.android.appfw.action;

/**
 * One dispatch of a command through the view model's LiveData; actionParams, when set, replace the
 * command's own params.
 */
public class Command<T extends ICommand> {

    private final T command;
    private Object[] actionParams;

    public Command(T command) {
        this.command = command;
    }

    public T getCommand() {
        return command;
    }

    public Object[] getActionParams() {
        return actionParams != null ? actionParams : command.getActionParams();
    }

    public void setActionParams(Object... actionParams) {
        this.actionParams = actionParams;
    }
}
