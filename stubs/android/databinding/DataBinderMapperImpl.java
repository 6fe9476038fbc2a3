/*
 * Stand-in for android.databinding.DataBinderMapperImpl, which the data binding compiler generates into the app.
 * DataBindingUtil (library 9.5.0) instantiates it by this name; it merges the app module's mapper.
 */
package android.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.cyvemex.activity.DataBinderMapperImpl());
    }
}
