package androidx.databinding;

/**
 * The component the data-binding compiler writes into each app; this app's binding adapters are
 * all static, so it holds no getters.
 */
public interface DataBindingComponent {
}
