package com.brirolin.authent.sdk
