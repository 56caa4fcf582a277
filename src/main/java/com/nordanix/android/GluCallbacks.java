/*
 * Static methods with one int parameter, matching GameLet.onClick's reflective invoke(null,
 * index); each forwards the pressed button index to the handler for its dialog kind.
 */
package com.nordanix.android;

public class GluCallbacks
{
    public static void iCallback(int button)
    {
        GameDebug.onEvent(button);
    }

    public static void buttonPromptCallback(int button)
    {
        NavWidgetPanel.onPromptResult(button);
    }

    public static void quitGameCallback(int button)
    {
        FileUtils.onQuitResult(button);
    }

    public static void sdDialogCallback(int button)
    {
        NativeBridgeState.handleSdDialog(button);
    }
}
