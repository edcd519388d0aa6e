// Texts that /i18nLoader stored in localStorage, and a form post that answers JSON.
function t(code) { return (window.localStorage && localStorage.getItem(code)) || code; }
function post(url, data) {
  return fetch(url, {method: 'POST', body: new URLSearchParams(data || {}), credentials: 'same-origin'})
    .then(function (r) { return r.ok ? r.json() : {ret: 'fail', msg: ''}; });
}
