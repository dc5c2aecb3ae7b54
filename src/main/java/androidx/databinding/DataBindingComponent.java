package androidx.databinding;

/** Generated with data binding; this app has no binding adapters that need a component. */
public interface DataBindingComponent {
}
