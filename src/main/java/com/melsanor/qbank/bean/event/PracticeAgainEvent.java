package com.melsanor.qbank.bean.event;

import java.io.Serializable;

/**
 * 用于开启练习
 */

public class PracticeAgainEvent implements Serializable {

}
