/*
 * Hosts a MainCanvas in a MIDlet and shows it on start. It also handles commands from a log form.
 * Back returns to the canvas in full-screen mode. Clear first builds the form and its two commands
 * if they are absent, then empties the form.
 */
package engine.base;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import unnamed.GraphicsUtil;
import unnamed.MainCanvas;

/**
 * 主调度类
 */
public class MyMidlet extends MIDlet implements CommandListener {


    public MainCanvas canvas; // 游戏画布

    public MyMidlet() {

        // The result is discarded, and the display is fetched again at each place that uses it.
        Display.getDisplay(this);

        canvas = new MainCanvas(this);
    }


    public void startApp() {
        Display.getDisplay(this).setCurrent(canvas);
    }

    public void pauseApp() {

    }

    public void destroyApp(boolean unconditional) {
    }

    private Form logForm;

    private Command backCommand;

    private Command clearCommand;

    public void commandAction(Command c, Displayable displayable) {

        GraphicsUtil.log(" commandAction     "+displayable);
        if (displayable == logForm) {
            if (c == backCommand) {
                Display.getDisplay(this).setCurrent(canvas);
                canvas.setFullScreenMode(true);
            } else if (c == clearCommand) {
                if (logForm == null) {
                    logForm = new Form("LOG", null);//界面初始化
                    // Each command is created once and then reused, so the form holds the same
                    // Command objects that commandAction compares by identity.
                    logForm.addCommand(this.clearCommand == null ? (this.clearCommand = new Command("清除", Command.OK, 0)) : clearCommand);
                    logForm.addCommand(this.backCommand == null ? (backCommand = new Command("返回", Command.BACK, 0))
                            : backCommand);
                    logForm.setCommandListener(this);
                }

                logForm.deleteAll();
            }
        }
    }
}
