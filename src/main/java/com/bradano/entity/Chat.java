package com.bradano.entity;

import java.io.Serializable;

/**
 * 聊天好友
 */
public class Chat implements Serializable {

	private static final long serialVersionUID = 1L;
}
