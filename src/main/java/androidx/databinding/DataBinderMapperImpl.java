package androidx.databinding;

/** DataBindingUtil loads this class by name; the runtime does not ship it, the app does. */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.lorrizo.tomobox.DataBinderMapperImpl());
    }
}
