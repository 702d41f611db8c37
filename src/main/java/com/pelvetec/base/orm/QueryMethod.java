/*
 * The run-the-query operations shared by Query and Where, so a chain can end on either builder.
 */
package com.pelvetec.base.orm;

import java.util.List;
import java.util.Map;
import java.util.Optional;

public interface QueryMethod<T> {
    List<T> list();

    List<T> list(Map<String, ? extends Object> params);

    Long count();

    Map<String, Object> resultList(Map<String, ? extends Object> params);

    Optional<T> uniqueResult();
}
