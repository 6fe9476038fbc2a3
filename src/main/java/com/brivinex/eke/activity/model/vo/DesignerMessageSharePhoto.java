package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

/**
 * 作品封面 of a designer message (DesignerNewMessageInfo.sharePhotoPic). No screen reads its fields yet.
 */
public class DesignerMessageSharePhoto implements Serializable {

    /**
     * A fixed id keeps older serialized copies loadable when fields are added.
     */
    private static final long serialVersionUID = 1L;

}
