/*
 * Stand-in for android.databinding.DataBindingComponent, the interface the data binding compiler generates into every
 * app that uses data binding (it lists the instance binding adapters; this app declares none, so it is empty).
 * No served artifact contains it; the binding classes and DataBindingUtil (library 9.5.0) refer to it.
 */
package android.databinding;

public interface DataBindingComponent {
}
