package androidx.databinding;

/**
 * The component interface the data-binding compiler generates inside an app. It is empty because
 * the app declares no instance binding adapters.
 */
public interface DataBindingComponent {
}
