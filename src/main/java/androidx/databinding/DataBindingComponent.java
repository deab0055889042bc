package androidx.databinding;

/**
 * What the data-binding compiler generates for an app with no binding adapters that need
 * instances: an empty component interface (written here, since the build has no Gradle plugin).
 */
public interface DataBindingComponent {
}
