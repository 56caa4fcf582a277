package com.nordanix.android;

public class GluCallbacks
{
    public static void iCallback(int paramInt)
    {
        GameDebug.onEvent(paramInt);
    }

    public static void buttonPromptCallback(int paramInt)
    {
        NavWidgetPanel.onPromptResult(paramInt);
    }

    public static void quitGameCallback(int paramInt)
    {
        FileUtils.onQuitResult(paramInt);
    }

    public static void sdDialogCallback(int paramInt)
    {
        NativeBridgeState.handleSdDialog(paramInt);
    }
}
