// Stand-in for the tracing agent's API.
package com.navercorp.pinpoint.bootstrap.instrument.transformer;

public interface TransformTemplateAware {

    void setTransformTemplate(TransformTemplate transformTemplate);
}
