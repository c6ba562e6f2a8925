package com.brineria.xxywtbx.alipay;

import com.brineria.xxywtbx.BaseActivity;

public class PayByQrcodeActivity extends BaseActivity {
}
