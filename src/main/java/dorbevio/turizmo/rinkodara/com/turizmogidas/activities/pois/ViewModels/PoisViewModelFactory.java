/*
 * Supplies one shared PoisViewModel through a singleton factory held in a static field. The view
 * model is built together with the factory, and create returns that same instance whatever class
 * is requested. clear drops the static factory, so the next getInstance builds a new factory and a
 * new view model.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.ViewModels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class PoisViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    private static PoisViewModelFactory instance;
    private PoisViewModel poisViewModel;

    public static PoisViewModelFactory getInstance(Application application) {
        if (instance == null) instance = new PoisViewModelFactory(application);
        return instance;
    }

    public void clear() {
        instance = null;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) poisViewModel;
    }

    public PoisViewModelFactory(@NonNull Application application) {
        poisViewModel = new PoisViewModel(application);
    }
}
