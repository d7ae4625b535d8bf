package androidx.databinding;

/**
 * The app-level mapper the data-binding compiler generates inside an app. DataBindingUtil creates
 * it in its static initialiser; it hands layouts to com.quanoto.DataBinderMapperImpl, whose
 * collectDependencies adds the library mappers.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.quanoto.DataBinderMapperImpl());
  }
}
