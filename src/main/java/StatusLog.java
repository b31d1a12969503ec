/*
 * Keeps a static in-memory text log of startup and storage steps and shows it on a screen.
 * logMessage appends a fixed message and a newline for each code from 0 to 16 and adds nothing for
 * other codes. showLog puts the whole log text on a new form with five commands handled by a
 * CommandHandler and makes it the current screen of MT.display.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

public final class StatusLog {

    /**
     * Public and shared by all callers; nothing in this class ever clears it, so it grows with
     * every logged code.
     */
    public static StringBuffer log = new StringBuffer();

    /**
     * Each case appends exactly one line and returns at once; a code outside 0 to 16 leaves the
     * log unchanged.
     */
    public static void logMessage(int type)
    {
        switch(type)
        {
            case 0:
                log.append("Старт").append("\n");
                return;

            case 1:
                log.append("Загрузка Главной").append("\n");
                return;

            case 2:
                log.append("Загрузка BE").append("\n");
                return;

            case 3:
                log.append("ОК").append("\n");
                return;

            case 4:
                log.append("Загрузка меню").append("\n");
                return;

            case 5:
                log.append("Загрузка списка файлов").append("\n");
                return;

            case 6:
                log.append("Загрузка rms").append("\n");
                return;

            case 7:
                log.append("Список файлов").append("\n");
                return;

            case 8:
                log.append("За главную").append("\n");
                return;

            case 9:
                log.append("Null rms").append("\n");
                return;

            case 10:
                log.append("Load moren").append("\n");
                return;

            case 11:
                log.append("Чтение BErms").append("\n");
                return;

            case 12:
                log.append("Чтение MTrms").append("\n");
                return;

            case 13:
                log.append("Чтение shuqian").append("\n");
                return;

            case 14:
                log.append("Over shuqian").append("\n");
                return;

            case 15:
                log.append("За RMS").append("\n");
                return;

            case 16:
                log.append("Сохранение rms").append("\n");
                return;
        }
    }

    public static void showLog() {

        Form log_screen_form = new Form(null);
        // Four commands share the OK type and differ only in label and priority 0 to 3, so the
        // handler cannot tell them apart by type alone.
        log_screen_form.addCommand(new Command("Удалить всё", Command.OK, 0));
        log_screen_form.addCommand(new Command("Главное меню", Command.OK, 1));
        log_screen_form.addCommand(new Command("Сброс RMS", Command.OK, 2));
        log_screen_form.addCommand(new Command("Выход", Command.OK, 3));
        log_screen_form.addCommand(new Command("Назад", Command.EXIT, 4));
        log_screen_form.setCommandListener(new CommandHandler());
        // The form holds the log text as it is at this call; messages logged later do not show
        // until showLog runs again.
        log_screen_form.append(log.toString());
        MT.display.setCurrent(log_screen_form);
    }
}
