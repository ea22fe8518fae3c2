package app.data;

import java.util.Observable;

/**
 * Tells the screens that the list of sub numbers changed (true), e.g. after an order or a cancel.
 */
public class MinorChangeNotifier extends Observable {
    private static final MinorChangeNotifier instance = new MinorChangeNotifier();

    private MinorChangeNotifier() {
    }

    public static MinorChangeNotifier getInstance() {
        return instance;
    }

    public void notifyChanged(boolean changed) {
        setChanged();
        notifyObservers(changed);
    }
}
