package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

/** A MediatorLiveData with at most one observer: observing again replaces the earlier observer. */
public class RewriteObserverLiveData<T> extends MediatorLiveData<T> {
    private Observer<? super T> observer;

    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        // Removing the earlier observer first means observing again never leaves two observers
        // each receiving every value.
        if (this.observer != null) removeObserver(this.observer);
        this.observer = observer;
        super.observe(owner, observer);
    }
}
