package com.solvilin.client.view.activity

import androidx.appcompat.app.AppCompatActivity

/** The app's home tabs; only its start is used by this part of the app. */
class BottomMenuTabsActivity : AppCompatActivity()
