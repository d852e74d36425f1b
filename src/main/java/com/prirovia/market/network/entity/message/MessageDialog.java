package com.prirovia.market.network.entity.message;

import java.io.Serializable;

/**
 * Dialog part of a server Message.
 */
public class MessageDialog implements Serializable {
}
